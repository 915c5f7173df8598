# La Chapelle: asphalt
@count
'ground_chapelle M(0,0,0) 150   # Ground2: objects/grounds/ground_chapelle.lst, sphere radius 150
'light 'light 100 100            # Placement: the sun's x z
'buildingchapelle M(50,0,-75) '1 '1  # Building: objects/buildings/buildingchapelle, shadow and diffuse extension 1
