# Tuileries: a lawn
@count
'ground_tuileries M(0,0,0) 150   # Ground2: objects/grounds/ground_tuileries.lst, sphere radius 150
'light 'light 100 100            # Placement: the sun's x z
'buildingtuileries M(50,0,-75) '1 '1  # Building: objects/buildings/buildingtuileries, shadow and diffuse extension 1
