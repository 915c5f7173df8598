# La Defense: a concrete slab
@count
'ground_defense M(0,0,0) 150   # Ground2: objects/grounds/ground_defense.lst, sphere radius 150
'light 'light 100 100            # Placement: the sun's x z
'buildingdefense M(50,0,-75) '1 '1  # Building: objects/buildings/buildingdefense, shadow and diffuse extension 1
